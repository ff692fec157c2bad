/*
 * Listens for Discord channel-creation events and, when the new channel's type is the one returned
 * by textChannelType, passes the event to the event handler of the module that rulesModuleOf
 * returns for RulesModule.class. Each call to another class goes through a private static wrapper.
 * On first use the wrapper asks the bootstrap method to resolve a method or field handle from a
 * descriptor table, caches the call site or linkage error in one slot of Linkage.cells, and then
 * invokes it exactly. The descriptor table lives in __link and is filled at class initialization
 * by decoding strings (Base64 with XOR, or cipher decryption), so __link.init must finish before
 * any wrapper runs. The static discordModule field and getModule reach module objects through the
 * same wrappers.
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
 * Extends JDA's ListenerAdapter, so only onChannelCreate is overridden and every other event keeps
 * the adapter's empty default.
 */
public class TextChannelCreateListener extends ListenerAdapter {

    static {
        // Runs before the discordModule initializer below because static initializers execute in
        // textual order. That initializer calls wrappers whose bootstrap reads the __link arrays,
        // which would still be null if this block came second.
        __link.init();
    }

    /**
     * Resolved once when the class initializes, by chaining three linked calls: getCoreType yields
     * the core, moduleHandlerOf maps it to a ModuleHandler, and lookupModuleOf asks that handler
     * for the entry keyed by DiscordModule.class. An exception here aborts class initialization,
     * so the listener class becomes unusable rather than holding a partial value.
     */
    public static final DiscordModule discordModule = (DiscordModule) lookupModuleOf(moduleHandlerOf(getCoreType()), DiscordModule.class);

    @Override
    public void onChannelCreate(@NotNull ChannelCreateEvent event) {
        // The enum constant that channelTypeOf returns for the event's channel is compared by
        // identity with the one from textChannelType. Any other kind of channel ends the handler
        // with no further calls.
        if(channelTypeOf(channelOf(event)) != textChannelType()) return;
        // Passes this listener and RulesModule.class to rulesModuleOf, then takes the event
        // handler from the module it returns. Both linked calls run on every matching event, but
        // their call sites are resolved only the first time.
        EventHandler eventHandler = eventHandlerOf(rulesModuleOf(this, RulesModule.class));
        // Delivers the event to that handler; the method ends after this call whichever boolean
        // comes back.
        if(handleEvent(eventHandler, event)) return;
    }

    /**
     * Holds the lookup tables that bootstrap reads: an index permutation, the decoded strings, the
     * descriptor strings built from them, and the field-type classes.
     */
    private static class __link {
        /**
         * A permutation of 0 to 13 used for every array index and numeric constant in this class,
         * so each use must be traced through it; for example ints[3] is 2 and ints[6] is 12.
         */
        private static int[] ints;
        /**
         * Twelve descriptor strings, indexed by the name argument a call site is bootstrapped
         * with. Each joins owner class, member name, a method descriptor or class index, and a
         * kind marker with the separator.
         */
        private static String[] strings;
        /**
         * Thirteen decoded entries. Entry 0 is the separator that bootstrap splits descriptors on,
         * and entries 1 to 12 feed the strings table.
         */
        private static String[] decodedStrings;
        /**
         * Field types for getter and setter descriptors, indexed by the number in the descriptor:
         * 0 is DiscordModule and 1 is ChannelType.
         */
        private static Class[] classes;

        public static void init() {

            // The order is fixed: both later steps index through ints, and initStringsAndClasses
            // copies out of decodedStrings.
            initInts();
            initDecodedStrings();
            initStringsAndClasses();

        }

        private static void initInts() {
            ints = new int[14];
            ints[0] = 0;
            ints[1] = 1;
            ints[2] = 3;
            ints[3] = 2;
            ints[4] = 4;
            ints[5] = 5;
            ints[6] = 12;
            ints[7] = 10;
            ints[8] = 7;
            ints[9] = 6;
            ints[10] = 8;
            ints[11] = 11;
            ints[12] = 9;
            ints[13] = 13;
        }

        private static void initDecodedStrings() {
            // Length ints[13] is 13, and the writes below fill slots 0 to 12, each exactly once,
            // through the permuted indices.
            decodedStrings = new String[ints[13]];
            decodedStrings[ints[0]] = decodeXor("", "");
            decodedStrings[ints[1]] = decrypt3DES("",
                    "");
            decodedStrings[ints[3]] = decrypt3DES("",
                    "");
            decodedStrings[ints[2]] = decodeXor("",
                    "");
            decodedStrings[ints[4]] = decodeXor("",
                    "");
            decodedStrings[ints[5]] = decrypt3DES("",
                    "");
            decodedStrings[ints[9]] = decrypt3DES("",
                    "");
            decodedStrings[ints[8]] = decodeXor("",
                    "");
            decodedStrings[ints[10]] = decryptDES("",
                    "");
            decodedStrings[ints[12]] = decrypt3DES("",
                    "");
            decodedStrings[ints[7]] = decryptDES("",
                    "");
            decodedStrings[ints[11]] = decryptDES("",
                    "");
            decodedStrings[ints[6]] = decodeXor("",
                    "");
        }

        private static void initStringsAndClasses() {
            // ints[6] is 12, and the twelve writes below cover slots 0 to 11. Slot 10, for
            // instance, is written through ints[7] and takes decodedStrings[ints[3]], which is
            // decodedStrings[2].
            strings = new String[ints[6]];
            strings[ints[0]] = decodedStrings[ints[1]];
            strings[ints[7]] = decodedStrings[ints[3]];
            strings[ints[8]] = decodedStrings[ints[2]];
            strings[ints[1]] = decodedStrings[ints[4]];
            strings[ints[9]] = decodedStrings[ints[5]];
            strings[ints[10]] = decodedStrings[ints[9]];
            strings[ints[11]] = decodedStrings[ints[8]];
            strings[ints[12]] = decodedStrings[ints[10]];
            strings[ints[3]] = decodedStrings[ints[12]];
            strings[ints[4]] = decodedStrings[ints[7]];
            strings[ints[2]] = decodedStrings[ints[11]];
            strings[ints[5]] = decodedStrings[ints[6]];
            // ints[3] is 2, so the array has exactly the two slots filled next.
            classes = new Class[ints[3]];
            classes[ints[0]] = DiscordModule.class;
            classes[ints[1]] = ChannelType.class;
        }
    }

    /**
     * Memo cell for one lazily linked value. It stores either the resolved object or the
     * LinkageError its resolution raised, so a failure is replayed on every later call instead of
     * being retried.
     */
    private static final class Linkage {
        /**
         * Thirteen slots. Slot 1 holds the bootstrap method handle, and each other slot holds the
         * call site of one wrapper below, from slot 0 for lookupModuleOf to slot 12 for
         * discordModuleInstance.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

        /**
         * The handle must take at least two parameters with a Lookup first, otherwise
         * BootstrapMethodError is thrown. Its result goes through an identity handle typed by the
         * Class in arguments[2], which converts it to that class. Errors propagate unchanged, and
         * any other throwable is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object...arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs a call-site bootstrap with arguments laid out as lookup, name and type, as the
         * wrappers pass them. The result must be a CallSite whose target type equals arguments[2],
         * so a null or mistyped result surfaces as a BootstrapMethodError wrapping
         * ClassCastException or WrongMethodTypeException.
         */
        static Object site(MethodHandle bootstrap, Object...arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Only one of value and error is set, because keep is always called with either a null
         * error or a null value.
         */
        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Publishes a result for a slot. compareAndSet fills only an empty slot, so when two
         * threads link the same slot at once the first stored Linkage wins, and reading the slot
         * back hands the other thread that same Linkage instead of its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Converts a reflective failure into a LinkageError. A cause that is already a
         * LinkageError is returned unchanged. Otherwise the default IncompatibleClassChangeError
         * is replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError, depending on
         * the exception class, and keeps its message.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError link = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                link = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                link = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                link = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself, so the root failure's stack stays reachable.
            link.initCause(e.getCause() == null ? e : e.getCause());
            return link;
        }

        /**
         * Rethrows any throwable without wrapping. At the call sites T is inferred as
         * RuntimeException, so checked exceptions from invokeExact pass the compiler unchanged.
         * The return type only lets callers write throw in front, since the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }

    // Resolves a call site from the descriptor table: owner class, member name, member kind and method descriptor or field type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as an index into __link.strings, and that descriptor is
            // split on decodedStrings[0]. split[0] is the owner class, loaded with Class.forName,
            // and split[1] is the member name.
            String[] split = __link.strings[Integer.parseInt(index)].split(__link.decodedStrings[__link.ints[0]]);
            Class<?> targetClass = Class.forName(split[__link.ints[0]]);
            final String methodName = split[__link.ints[1]];
            MethodHandle _handle = null;
            // The member kind is encoded only by the length of split[3] (ints[2] is 3); its
            // characters are never read.
            int targetType = split[__link.ints[2]].length();
            // Lengths up to 2 (ints[3]) mean a method whose descriptor is split[2], resolved with
            // this class's loader. Length 2 gives a virtual lookup, whose receiver becomes the
            // first parameter of the call-site type, and lengths 0 or 1 give a static one.
            if (targetType <= __link.ints[3]) {
                MethodType targetMethod = MethodType.fromMethodDescriptorString(split[__link.ints[3]], TextChannelCreateListener.class.getClassLoader());
                if (targetType == __link.ints[3]) {
                    _handle = lookup.findVirtual(targetClass, methodName, targetMethod);
                } else {
                    _handle = lookup.findStatic(targetClass, methodName, targetMethod);
                }
            } else {
                // Longer markers mean a field whose type comes from __link.classes at the index
                // written in split[2]. Length 3 gives an instance getter, 4 (ints[4]) a static
                // getter, 5 (ints[5]) an instance setter, and any greater length a static setter.
                Class<?> targetVariable = __link.classes[Integer.parseInt(split[__link.ints[3]])];
                if (targetType == __link.ints[2]) {
                    _handle = lookup.findGetter(targetClass, methodName, targetVariable);
                } else if (targetType == __link.ints[4]) {
                    _handle = lookup.findStaticGetter(targetClass, methodName, targetVariable);
                } else if (targetType == __link.ints[5]) {
                    _handle = lookup.findSetter(targetClass, methodName, targetVariable);
                } else {
                    _handle = lookup.findStaticSetter(targetClass, methodName, targetVariable);
                }
            }
            // A ConstantCallSite fixes the target permanently; together with the cached slot, each
            // wrapper's member is looked up at most once per successful link.
            return new ConstantCallSite(_handle);
        } catch (Exception exception) {
            // Printing and returning null means the failure reaches callers only through
            // Linkage.site, which rejects the null with BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String encoded, String key) {
        // The XOR below works on the chars of the UTF-8 text, not on bytes, so the key is applied
        // per UTF-16 unit of the decoded string.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = decoded.toCharArray();
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            // The key repeats: with a three-char key, chars 0, 1 and 2 use key chars 0, 1 and 2,
            // and char 3 wraps round to key char 0.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    /**
     * Hashes the key with a MessageDigest, uses the whole digest as the secret key, decrypts the
     * Base64-decoded input and reads the plain bytes as UTF-8. Any failure is printed and yields
     * null, which then sits in decodedStrings as a null entry.
     */
    private static String decrypt3DES(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // The key digest is cut down to the 8 bytes DES expects.
    private static String decryptDES(String encoded, String key) {
        try {
            // The truncation length is read from __link.ints[10], so initInts must have run first,
            // as init ensures.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), __link.ints[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a module by class. discordModuleInstance supplies an instance of the imported
     * DiscordModule, discordModuleHandlerOf gets its DiscordModuleHandler, and discordModuleOf
     * returns the entry for pModule. pModule and the result use the DiscordModule type from the
     * module package, not the imported one with the same simple name.
     */
    public net.galrevik.modules.discord.module.DiscordModule getModule(Class<? extends net.galrevik.modules.discord.module.DiscordModule> pModule) {
        return (net.galrevik.modules.discord.module.DiscordModule) discordModuleOf(discordModuleHandlerOf(discordModuleInstance()), pModule);
    }

    /**
     * Each wrapper below follows this pattern: read its slot, link it on first use through
     * bootstrapHandle and Linkage.site with this class's lookup, cache the success or
     * LinkageError, then call invokeExact with its own parameter types. Here the result is
     * returned as Object without a cast, matching the Object return in lookupModuleOfType.
     */
    private static Object lookupModuleOf(ModuleHandler p0, Class p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Only LinkageError is caught, but BootstrapMethodError from Linkage.site is one,
                // so a failed bootstrap is cached too.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupModuleOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds a handle to this class's own static method of type (Lookup, String, MethodType)
     * to CallSite, matching bootstrap. Unlike the call-site slots, reflective failures here are
     * converted through Linkage.failure before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TextChannelCreateListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Must stay in step with bootstrap's parameter list, because findStatic needs an exact type
     * match.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each ...Type method gives the type that Linkage.site compares with the bootstrapped target,
     * so it must agree with the resolved member; for a virtual member the receiver is the first
     * parameter.
     */
    private static MethodType lookupModuleOfType() {
        Class[] parameters = { ModuleHandler.class, Class.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static ModuleHandler moduleHandlerOf(CloudBasedCore p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleHandlerOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast sets the symbolic return type of invokeExact to ModuleHandler, which must
            // equal the return type in moduleHandlerOfType or the call throws
            // WrongMethodTypeException.
            return (ModuleHandler)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType moduleHandlerOfType() {
        Class[] parameters = { CloudBasedCore.class };
        return MethodType.methodType(ModuleHandler.class, parameters);
    }

    /**
     * Takes no arguments, so the member linked in slot 3 must be static or a static getter
     * producing a CloudBasedCore, as the type check in Linkage.site enforces.
     */
    private static CloudBasedCore getCoreType() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCoreTypeType() {
        Class[] parameters = {  };
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 4; the Channel argument becomes the receiver if the descriptor marks the member as
     * virtual.
     */
    private static ChannelType channelTypeOf(Channel p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", channelTypeOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ChannelType)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType channelTypeOfType() {
        Class[] parameters = { Channel.class };
        return MethodType.methodType(ChannelType.class, parameters);
    }

    /**
     * Slot 5; its Channel result feeds channelTypeOf in onChannelCreate.
     */
    private static Channel channelOf(ChannelCreateEvent p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", channelOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Channel)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType channelOfType() {
        Class[] parameters = { ChannelCreateEvent.class };
        return MethodType.methodType(Channel.class, parameters);
    }

    /**
     * Slot 6; the constant compared with each new channel's type is fetched through this call
     * every time, though linking happens once.
     */
    private static ChannelType textChannelType() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textChannelTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ChannelType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType textChannelTypeType() {
        Class[] parameters = {  };
        return MethodType.methodType(ChannelType.class, parameters);
    }

    private static boolean handleEvent(EventHandler p0, ChannelCreateEvent p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleEventType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // Casting to primitive boolean keeps the call's return type at boolean, the exact type
            // in handleEventType; a cast to Boolean would fail the exact invocation.
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleEventType() {
        Class[] parameters = { EventHandler.class, ChannelCreateEvent.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 8; receives the module that rulesModuleOf returns and yields the handler used by
     * handleEvent.
     */
    private static EventHandler eventHandlerOf(net.galrevik.modules.discord.module.DiscordModule p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventHandlerOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (EventHandler)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType eventHandlerOfType() {
        Class[] parameters = { net.galrevik.modules.discord.module.DiscordModule.class };
        return MethodType.methodType(EventHandler.class, parameters);
    }

    /**
     * Slot 9; the listener instance is the first argument and the Class the second, matching
     * rulesModuleOfType.
     */
    private static net.galrevik.modules.discord.module.DiscordModule rulesModuleOf(TextChannelCreateListener p0, Class p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", rulesModuleOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.module.DiscordModule)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType rulesModuleOfType() {
        Class[] parameters = { TextChannelCreateListener.class, Class.class };
        return MethodType.methodType(net.galrevik.modules.discord.module.DiscordModule.class, parameters);
    }

    /**
     * Slot 10; like lookupModuleOf it returns Object uncast, and getModule narrows the result
     * itself.
     */
    private static Object discordModuleOf(DiscordModuleHandler p0, Class p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", discordModuleOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType discordModuleOfType() {
        Class[] parameters = { DiscordModuleHandler.class, Class.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 11; its argument is the imported DiscordModule, and its result feeds discordModuleOf.
     */
    private static DiscordModuleHandler discordModuleHandlerOf(DiscordModule p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", discordModuleHandlerOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (DiscordModuleHandler)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType discordModuleHandlerOfType() {
        Class[] parameters = { DiscordModule.class };
        return MethodType.methodType(DiscordModuleHandler.class, parameters);
    }

    /**
     * Slot 12; a no-argument call that must resolve to something returning the imported
     * DiscordModule. getModule calls it anew each time, though linking happens once.
     */
    private static DiscordModule discordModuleInstance() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", discordModuleInstanceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (DiscordModule)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType discordModuleInstanceType() {
        Class[] parameters = {  };
        return MethodType.methodType(DiscordModule.class, parameters);
    }
}
