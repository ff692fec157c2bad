/*
 * Listens for channel creation and, when the new channel is a voice channel, passes the event to
 * the event handler of a rules module. Calls to other components go through private static
 * helpers. On first use, each helper links a constant call site through a bootstrap method and
 * stores the site, or the linking error, in its own slot of Linkage.cells; later calls reuse that
 * slot. The static initializer must fill the integer, string and class tables before the first
 * helper call, because bootstrap reads all three when resolving a member.
 */
package net.galrevik.modules.discord.listeners;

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

import net.dv8tion.jda.api.entities.Channel;
import net.dv8tion.jda.api.entities.ChannelType;
import net.dv8tion.jda.api.events.channel.ChannelCreateEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.rules.RulesModule;
import net.galrevik.serverapi.CloudBasedCore;

import org.jetbrains.annotations.NotNull;

/**
 * Registered as a JDA listener adapter; only onChannelCreate is overridden, and all other event
 * callbacks keep the adapter's defaults.
 */
public class VoiceChannelCreateListener extends ListenerAdapter {

    /**
     * Assigned once in the static initializer; if linking or the lookup fails there, class
     * initialization throws ExceptionInInitializerError and the listener cannot be loaded.
     */
    public static final DiscordModule discordModule;


    @Override
    public void onChannelCreate(@NotNull ChannelCreateEvent event) {
        // ChannelType is a JDA enum, so comparing by reference is enough; any non-voice channel
        // type leaves the method before any module lookup runs.
        if(getChannelType(getChannel(event)) != getVoiceChannelType()) return;

        // getRulesModule receives this listener and the RulesModule class, and the event handler
        // is then read from the module it returns.
        EventHandler eventHandler = getEventHandler(getRulesModule(this, RulesModule.class));
        if (isHandled(eventHandler, event)) {
            return;
        }

    }

    // Caches, per slot, either the linked value or the error raised while linking it.
    private static final class Linkage {

        /**
         * Holds 13 slots, indexed 0 to 12, one per linked helper; slot 1 holds the bootstrap
         * handle that the other twelve share.
         */
        static final AtomicReferenceArray<Linkage> cells
                = new AtomicReferenceArray<>(13);

        /**
         * The shown callers always set exactly one of value and error; the other is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, so when two threads link at once, the
         * loser drops its own result and both return the winner's Linkage, even if that Linkage
         * holds an error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so a slot that failed to link never
         * retries and fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are the lookup, the name and the requested MethodType; the target-type check
         * against arguments[2] matters because the helpers call invokeExact, which needs the exact
         * type. A checked exception is wrapped in BootstrapMethodError, a LinkageError, so the
         * helpers' catch blocks cache it.
         */
        static Object createSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error ex) {
                throw ex;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error ex) {
                throw ex;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Turns a reflective failure into a cacheable LinkageError: an existing LinkageError cause
         * is returned as is; otherwise IncompatibleClassChangeError is the default, and the later
         * checks replace it, so NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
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
            // The chained cause is the underlying cause when there is one, else the reflective
            // exception itself, so the original stack trace is kept.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        // Rethrows any throwable without it having to be declared.
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            // The cast is erased, so the original throwable leaves unchanged; the RuntimeException
            // return type only lets callers write throw Linkage.pass(...), which satisfies the
            // compiler's definite-return check.
            throw (T) ex;
        }
    }

    /**
     * Uses the digest of the UTF-8 key as raw key bytes, then decrypts the Base64 payload to UTF-8
     * text; any failure prints the stack trace and returns null, which leaves a null entry in the
     * string table.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Two distinct DiscordModule types are in play: the chain starts from the imported
     * net.galrevik.modules.discord.DiscordModule, and the result is cast to the module-package
     * type, so a wrong object fails with ClassCastException here.
     */
    public net.galrevik.modules.discord.module.DiscordModule getModule(Class<? extends net.galrevik.modules.discord.module.DiscordModule> clazz) {
        return (net.galrevik.modules.discord.module.DiscordModule) lookupHandlerModule(getDiscordModuleHandler(getDiscordModule()), clazz);
    }

    /**
     * Index table shared by the string, class and call-site code; both decryptors and bootstrap
     * read it, so it must be set first.
     */
    private static int[] intConstants;

    /**
     * Builds the 14 entries in a local array and publishes it only at the end, so intConstants
     * stays null until every entry is computed.
     */
    private static void initIntConstants() {
        final int[] array = new int[14];
        array[0] = (0x71 ^ 0x65) & ~(0x57 ^ 0x43);
        array[1] = " ".length();
        array[2] = "   ".length();
        array[3] = "  ".length();
        array[4] = 87 + 43 - 22 + 34 ^ 40 + 44 - -20 + 34;
        array[5] = 0x21 ^ 0 ^ (0x16 ^ 0x32);
        array[6] = 0x84 ^ 0x88;
        array[7] = 0x87 ^ 0x8c;
        array[8] = 0xe3 ^ 0xad ^ (7 ^ 0x4e);
        array[9] = 0x93 ^ 0x95;
        array[10] = 0x24 ^ 0x68 ^ (0x3b ^ 0x7e);
        array[11] = 0x9b ^ 0xa6 ^ (0xf2 ^ 0xc5);
        array[12] = 0xfa ^ 0xae ^ (0xcd ^ 0x91);
        array[13] = 44 + 110 - 44 + 48 ^ 106 + 119 - 212 + 134;
        intConstants = array;
    }

    /**
     * Sized by intConstants[13]; besides the decoded text, entry intConstants[0] serves as the
     * separator that bootstrap splits member descriptions on.
     */
    private static String[] encodedStrings;

    // Base64-decodes the data and XORs it with the repeated key.
    private static String decryptXor(final String data, final String key) {
        String decoded = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        // Both the key index and the loop index start from the same table entry.
        final int start = intConstants[0];
        final char[] keyChars = key.toCharArray();
        int keyIndex = start;
        final char[] chars = decoded.toCharArray();

        for (int length = chars.length, i = intConstants[0]; i < length; ++i) {
            final char c = chars[i];
            // The key repeats through the modulo: with a 3-character key, key index 5 uses
            // keyChars[2].
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(builder);
    }

    /**
     * Each slot is filled by one of three decoders; the DES decoders turn failures into null
     * entries, while a decryptXor failure propagates and leaves the field unset.
     */
    private static void initStrings() {
        final String[] encodedStrings = new String[intConstants[13]];
        encodedStrings[intConstants[0]] = decryptDesWithKey( "", "" );
        encodedStrings[intConstants[1]] = decryptXor("", "");
        encodedStrings[intConstants[3]] = decryptDesWithKey("", "");
        encodedStrings[intConstants[2]] = decryptDes("", "");
        encodedStrings[intConstants[4]] = decryptDesWithKey("", "");
        encodedStrings[intConstants[5]] = decryptDesWithKey("", "");
        encodedStrings[intConstants[9]] = decryptXor("", "");
        encodedStrings[intConstants[8]] = decryptDes("", "");
        encodedStrings[intConstants[12]] = decryptXor("", "");
        encodedStrings[intConstants[10]] = decryptDesWithKey("", "");
        encodedStrings[intConstants[11]] = decryptDesWithKey("", "");
        encodedStrings[intConstants[7]] = decryptDesWithKey("", "");
        encodedStrings[intConstants[6]] = decryptXor("", "");
        VoiceChannelCreateListener.encodedStrings = encodedStrings;
    }

    /**
     * Holds the member descriptions that bootstrap reads by call-site index.
     */
    private static String[] decodedStrings;

    /**
     * Fills a table of intConstants[6] entries by copying encodedStrings entries into new
     * positions; nothing is decoded here, so it must run after initStrings.
     */
    private static void initDecodedStrings() {
        final String[] decodedStrings = new String[intConstants[6]];
        decodedStrings[intConstants[7]] = encodedStrings[intConstants[1]];
        decodedStrings[intConstants[1]] = encodedStrings[intConstants[3]];
        decodedStrings[intConstants[8]] = encodedStrings[intConstants[2]];
        decodedStrings[intConstants[0]] = encodedStrings[intConstants[4]];
        decodedStrings[intConstants[4]] = encodedStrings[intConstants[5]];
        decodedStrings[intConstants[5]] = encodedStrings[intConstants[9]];
        decodedStrings[intConstants[10]] = encodedStrings[intConstants[8]];
        decodedStrings[intConstants[11]] = encodedStrings[intConstants[12]];
        decodedStrings[intConstants[2]] = encodedStrings[intConstants[10]];
        decodedStrings[intConstants[12]] = encodedStrings[intConstants[11]];
        decodedStrings[intConstants[3]] = encodedStrings[intConstants[7]];
        decodedStrings[intConstants[9]] = encodedStrings[intConstants[6]];
        VoiceChannelCreateListener.decodedStrings = decodedStrings;
    }

    /**
     * Field types for getter and setter links; bootstrap selects one by the index parsed from a
     * description.
     */
    private static Class[] classes;

    static {
        // Order matters: initStrings reads intConstants, and initDecodedStrings copies from
        // encodedStrings.
        initIntConstants();
        initStrings();
        initDecodedStrings();
        // Filled after the string tables but before discordModule is looked up, because bootstrap
        // may index this table while linking.
        final Class[] classes = new Class[intConstants[3]];
        classes[intConstants[1]] = ChannelType.class;
        classes[intConstants[0]] = DiscordModule.class;
        VoiceChannelCreateListener.classes = classes;
        // getCore, getModuleHandler and lookupModule each link on this first call, so a failed
        // link here aborts class initialization.
        discordModule = (DiscordModule) lookupModule(getModuleHandler(getCore()), DiscordModule.class);
    }

    // Builds a call site from the member description stored at the given index;
    // the length of its third part selects the kind of lookup.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteIndex, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The description is split into an owner class name, a member name, a kind marker
            // whose length is what matters, and either a method descriptor or a class-table index.
            final String[] split = VoiceChannelCreateListener.decodedStrings[Integer.parseInt(siteIndex)].split(VoiceChannelCreateListener.encodedStrings[intConstants[0]]);
            final Class<?> owner = Class.forName(split[intConstants[0]]);
            final String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            // A length up to intConstants[3] means a method, with equality choosing a virtual
            // method and anything shorter a static one; longer markers mean fields, where the
            // length chooses getter, static getter or setter, and any other length a static
            // setter.
            final int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[intConstants[3]], VoiceChannelCreateListener.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                final Class typeLookup = VoiceChannelCreateListener.classes[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(owner, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target, so the handle resolved on first use stays the
            // same for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // When this returns null, createSite's instanceof check fails, and the
            // ClassCastException is wrapped in BootstrapMethodError and cached in the helper's
            // slot.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The digest is cut to intConstants[12] bytes with Arrays.copyOf to form the DES key, and the
     * cipher mode comes from intConstants[3]; on failure it prints the stack trace and returns
     * null.
     */
    private static String decryptDesWithKey(String data, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 0. All linked helpers follow this pattern: read the slot, link and keep on first use,
     * then call the target with invokeExact. The argument types and the cast on the result must
     * match lookupModuleType exactly, which is why the result is cast to Object; any mismatch
     * throws WrongMethodTypeException.
     */
    private static Object lookupModule(ModuleHandler moduleHandler, Class moduleClass) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", lookupModuleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // Whatever the target throws passes unchanged through Linkage.pass, including checked
            // exceptions.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(moduleHandler, moduleClass);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1. A reflective failure is turned into a LinkageError by failure() before caching; when
     * this method throws, the calling helper's catch also caches the error in that helper's own
     * slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(net.galrevik.modules.discord.listeners.VoiceChannelCreateListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's (Lookup, String, MethodType) parameters and CallSite return type; the
     * handle lookup in bootstrapHandle depends on this match.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Must match the parameter and return types used in lookupModule's invokeExact call, or
     * createSite's type check rejects the site.
     */
    private static MethodType lookupModuleType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = ModuleHandler.class;
        parameters[1] = Class.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 2. Takes the core object and returns its module handler, typed by getModuleHandlerType.
     */
    private static ModuleHandler getModuleHandler(CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getModuleHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One CloudBasedCore parameter returning ModuleHandler, matching getModuleHandler's call.
     */
    private static MethodType getModuleHandlerType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = CloudBasedCore.class;
        return MethodType.methodType(ModuleHandler.class, parameters);
    }

    /**
     * Slot 3. Takes no arguments, so the target is a static method or a static getter.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * An empty parameter list, matching getCore's zero-argument invokeExact call.
     */
    private static MethodType getCoreType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 4. Reads the type of the given channel; onChannelCreate compares the result with
     * getVoiceChannelType.
     */
    private static ChannelType getChannelType(Channel channel) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getChannelTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ChannelType) ((CallSite) linked.get()).getTarget().invokeExact(channel);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Types the Channel to ChannelType link; the zero-argument getChannelType is a different
     * method and types slot 5.
     */
    private static MethodType getChannelTypeType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Channel.class;
        return MethodType.methodType(ChannelType.class, parameters);
    }

    /**
     * Slot 5. Its site is typed by the zero-argument getChannelType overload, not by the
     * one-argument getChannelType helper above.
     */
    private static Channel getChannel(ChannelCreateEvent channelCreateEvent) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getChannelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linked.get()).getTarget().invokeExact(channelCreateEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Overloads the name of the slot 4 helper but returns the ChannelCreateEvent to Channel type
     * used by getChannel.
     */
    private static MethodType getChannelType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = ChannelCreateEvent.class;
        return MethodType.methodType(Channel.class, parameters);
    }

    /**
     * Slot 6. Takes no arguments and yields the ChannelType value that onChannelCreate compares
     * against.
     */
    private static ChannelType getVoiceChannelType() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getVoiceChannelTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ChannelType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Zero parameters returning ChannelType; must stay in step with getVoiceChannelType's
     * invokeExact.
     */
    private static MethodType getVoiceChannelTypeType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(ChannelType.class, parameters);
    }

    /**
     * Slot 7. The primitive boolean cast on the result is needed because invokeExact would reject
     * a boxed Boolean return type.
     */
    private static boolean isHandled(EventHandler eventHandler, ChannelCreateEvent channelCreateEvent) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", isHandledType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(eventHandler, channelCreateEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Returns primitive boolean, so the linked target must also return boolean and not Boolean.
     */
    private static MethodType isHandledType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = EventHandler.class;
        parameters[1] = ChannelCreateEvent.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 8. Reads the event handler from a module of the module-package DiscordModule type.
     */
    private static EventHandler getEventHandler(net.galrevik.modules.discord.module.DiscordModule discordModule) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getEventHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (EventHandler) ((CallSite) linked.get()).getTarget().invokeExact(discordModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Takes the module-package DiscordModule, not the imported one; mixing the two would fail the
     * exact type check.
     */
    private static MethodType getEventHandlerType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = net.galrevik.modules.discord.module.DiscordModule.class;
        return MethodType.methodType(EventHandler.class, parameters);
    }

    /**
     * Slot 9. Its site takes this listener first, followed by the requested module class.
     */
    private static net.galrevik.modules.discord.module.DiscordModule getRulesModule(VoiceChannelCreateListener voiceChannelCreateListener, Class moduleClass) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getRulesModuleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact(voiceChannelCreateListener, moduleClass);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The listener is the first parameter, so the linked target takes a VoiceChannelCreateListener
     * as its receiver or first argument.
     */
    private static MethodType getRulesModuleType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = VoiceChannelCreateListener.class;
        parameters[1] = Class.class;
        return MethodType.methodType(net.galrevik.modules.discord.module.DiscordModule.class, parameters);
    }

    /**
     * Slot 10. Returns Object, and getModule casts the result.
     */
    private static Object lookupHandlerModule(net.galrevik.modules.discord.module.DiscordModuleHandler discordModuleHandler, Class moduleClass) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", lookupHandlerModuleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(discordModuleHandler, moduleClass);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Returns Object, matching the (Object) cast in lookupHandlerModule's invokeExact call.
     */
    private static MethodType lookupHandlerModuleType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = net.galrevik.modules.discord.module.DiscordModuleHandler.class;
        parameters[1] = Class.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 11. Maps the imported DiscordModule to its module handler, for use by getModule.
     */
    private static net.galrevik.modules.discord.module.DiscordModuleHandler getDiscordModuleHandler(DiscordModule discordModule) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(discordModule);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Takes the imported DiscordModule and returns the module-package DiscordModuleHandler.
     */
    private static MethodType getDiscordModuleHandlerType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = DiscordModule.class;
        return MethodType.methodType(net.galrevik.modules.discord.module.DiscordModuleHandler.class, parameters);
    }

    /**
     * Slot 12, the last cell. Takes no arguments, so each getModule call re-reads the module
     * through the linked target and does not use the static discordModule field.
     */
    private static DiscordModule getDiscordModule() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getDiscordModuleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Zero parameters returning the imported DiscordModule, matching getDiscordModule's
     * invokeExact call.
     */
    private static MethodType getDiscordModuleType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(DiscordModule.class, parameters);
    }
}
