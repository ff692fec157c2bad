/*
 * Keeps a registry of Discord feature modules keyed by their class, creating, enabling, disabling
 * and removing them and logging each change. Nearly every operation (map access, enabling and
 * disabling a module, logging, string building, command and listener registration) goes through a
 * small static wrapper. Each wrapper links a constant method handle on first use and caches it in
 * its own slot of Link.links. Linking runs through bootstrapHandle, the static bootstrap method
 * and Link.bootstrap, which split an entry of the descriptors table into owner class, member name,
 * type and kind. The static initializer must fill ints, then strings, then descriptors and
 * classes, because each table is indexed through the one built before it.
 */
package net.galrevik.modules.discord.module;

import co.aikar.commands.BaseCommand;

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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import net.dv8tion.jda.api.JDA;
import net.galrevik.modules.IModuleHandler;
import net.galrevik.modules.Module;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashCommandHandler;
import net.galrevik.modules.discord.module.impl.autosupport.AutoSupportModule;
import net.galrevik.modules.discord.module.impl.bugreport.BugReportModule;
import net.galrevik.modules.discord.module.impl.daynight.DayNightChatModule;
import net.galrevik.modules.discord.module.impl.discussion.DiscussionsModule;
import net.galrevik.modules.discord.module.impl.filter.ChatFilterModule;
import net.galrevik.modules.discord.module.impl.playerinfo.PlayersInfoModule;
import net.galrevik.modules.discord.module.impl.punishment.PunishmentModule;
import net.galrevik.modules.discord.module.impl.rolemanagement.RoleManagementModule;
import net.galrevik.modules.discord.module.impl.rules.RulesModule;
import net.galrevik.modules.discord.module.impl.suggestions.SuggestionsModule;
import net.galrevik.modules.discord.module.impl.ticket.TicketModule;
import net.galrevik.modules.discord.module.impl.verification.VerificationModule;

/**
 * Handler that owns the module map for one DiscordModule and implements the IModuleHandler
 * lifecycle: load, unload, loadModules, shutdown and lookup.
 */
public class DiscordModuleHandler implements IModuleHandler {
    /**
     * Owning Discord module; registerCommand reaches its slash-command handler and
     * registerListener reaches its JDA instance through it.
     */
    public final net.galrevik.modules.discord.DiscordModule discordModule;
    /**
     * Live modules keyed by the class passed to load. isLoaded, get, unload and shutdown all work
     * from these keys.
     */
    public final HashMap<Class, Module> modules;
    /**
     * Index table built by initInts. Every other array index and several constants in this class
     * are read through it, so its values must not change.
     */
    private static int[] ints;
    /**
     * 35 decoded strings. Entries 0 to 11 are log messages, null-check messages and the descriptor
     * separator; entries 12 to 34 become the descriptors table.
     */
    private static String[] strings;
    /**
     * 23 call-site descriptors. Each is split by the separator into owner class, member name,
     * type, and a kind token whose length selects the handle kind.
     */
    private static String[] descriptors;
    /**
     * Field types for field-kind descriptors, chosen by the numeric type part of a descriptor:
     * index 0 is DiscordModule, index 1 is HashMap.
     */
    private static Class[] classes;

    /**
     * Builds the 36-entry index table. It must run first, because initStrings, initClasses and the
     * decrypt helpers all read ints.
     */
    private static void initInts() {
        ints = new int[36];
        ints[0] = 0;
        // Lengths of one, two and three spaces give ints[1] = 1, ints[2] = 2 and ints[3] = 3, the
        // same as their indexes.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
        ints[9] = 9;
        ints[10] = 10;
        ints[11] = 11;
        // Entries 12 to 23 are a permutation of 12 to 23 rather than identity values; the next two
        // methods depend on exactly this mapping when they scatter entries.
        ints[12] = 23;
        ints[13] = 21;
        ints[14] = 12;
        ints[15] = 15;
        ints[16] = 13;
        ints[17] = 14;
        ints[18] = 17;
        ints[19] = 16;
        ints[20] = 18;
        ints[21] = 19;
        ints[22] = 20;
        ints[23] = 22;
        ints[24] = 24;
        ints[25] = 25;
        ints[26] = 26;
        ints[27] = 27;
        ints[28] = 28;
        ints[29] = 29;
        ints[30] = 30;
        ints[31] = 31;
        ints[32] = 32;
        ints[33] = 33;
        ints[34] = 34;
        ints[35] = 35;
    }

    private static void initClasses() {
        // ints[12] is 23, so descriptors has 23 entries, one for each of strings[12] to
        // strings[34].
        descriptors = new String[ints[12]];
        // ints[13] is 21 and ints[14] is 12, so this stores strings[12] as descriptors[21]. The
        // following lines scatter the remaining strings the same way through the permutation.
        descriptors[ints[13]] = strings[ints[14]];
        descriptors[ints[15]] = strings[ints[16]];
        descriptors[ints[4]] = strings[ints[17]];
        descriptors[ints[18]] = strings[ints[15]];
        descriptors[ints[6]] = strings[ints[19]];
        descriptors[ints[17]] = strings[ints[18]];
        descriptors[ints[7]] = strings[ints[20]];
        descriptors[ints[19]] = strings[ints[21]];
        descriptors[ints[3]] = strings[ints[22]];
        descriptors[ints[16]] = strings[ints[13]];
        descriptors[ints[11]] = strings[ints[23]];
        descriptors[ints[0]] = strings[ints[12]];
        descriptors[ints[21]] = strings[ints[24]];
        descriptors[ints[22]] = strings[ints[25]];
        descriptors[ints[23]] = strings[ints[26]];
        descriptors[ints[10]] = strings[ints[27]];
        descriptors[ints[1]] = strings[ints[28]];
        descriptors[ints[5]] = strings[ints[29]];
        descriptors[ints[2]] = strings[ints[30]];
        descriptors[ints[8]] = strings[ints[31]];
        descriptors[ints[20]] = strings[ints[32]];
        descriptors[ints[14]] = strings[ints[33]];
        descriptors[ints[9]] = strings[ints[34]];
        // ints[2] is 2, giving room for exactly the two field types a field-kind descriptor can
        // name.
        classes = new Class[ints[2]];
        classes[ints[0]] = net.galrevik.modules.discord.DiscordModule.class;
        classes[ints[1]] = HashMap.class;
    }

    /**
     * Decodes every table entry once, at class initialization, through the three decode helpers.
     * Indexes go through ints, so for example strings[ints[14]] is strings[12].
     */
    private static void initStrings() {
        // ints[35] is 35 slots; the lines below fill each index from 0 to 34 once.
        strings = new String[ints[35]];
        // decryptDes and decryptRaw return null after printing a stack trace when decoding fails,
        // so any slot here can end up null. A null separator or descriptor later surfaces as a
        // failure inside bootstrap.
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptRaw("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptRaw("", "");
        strings[ints[8]] = decryptRaw("", "");
        strings[ints[9]] = decryptRaw("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[11]] = decodeXor("", "");
        // From here the indexes run out of order through the permuted part of ints, but each index
        // from 12 to 34 is still written exactly once.
        strings[ints[14]] = decryptRaw("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[15]] = decodeXor("", "");
        strings[ints[19]] = decodeXor("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[20]] = decryptRaw("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[22]] = decodeXor("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[23]] = decodeXor("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[24]] = decryptRaw("", "");
        strings[ints[25]] = decodeXor("", "");
        strings[ints[26]] = decodeXor("", "");
        strings[ints[27]] = decryptDes("", "");
        strings[ints[28]] = decodeXor("", "");
        strings[ints[29]] = decryptDes("", "");
        strings[ints[30]] = decodeXor("", "");
        strings[ints[31]] = decodeXor("", "");
        strings[ints[32]] = decryptRaw("", "");
        strings[ints[33]] = decryptDes("", "");
        strings[ints[34]] = decryptRaw("", "");
    }

    /**
     * Keeps the given DiscordModule and starts with an empty module map. No module is created
     * until load or loadModules runs.
     */
    public DiscordModuleHandler(final net.galrevik.modules.discord.DiscordModule discordModule) {
        this.discordModule = discordModule;
        this.modules = new HashMap<Class, Module>();
    }

    // Resolves an encoded call-site descriptor into a constant method or field handle.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Any exception during resolution is caught below and turned into a null return instead of
        // propagating.
        try {
            // siteName must parse to an index from 0 to 22 into descriptors. The descriptor is cut
            // at the separator held in strings[11].
            final String[] split = DiscordModuleHandler.descriptors[Integer.parseInt(siteName)].split(DiscordModuleHandler.strings[DiscordModuleHandler.ints[11]]);
            final String owner = split[DiscordModuleHandler.ints[0]];
            // The owner part must be a binary class name that Class.forName can load.
            final Class<?> forName = Class.forName(owner);
            final String name = split[DiscordModuleHandler.ints[1]];
            // The fourth part matters only by its length, and that length selects both the handle
            // kind and how the third part is read.
            final int length = split[DiscordModuleHandler.ints[3]].length();
            MethodHandle methodHandle;
            // Lengths 0 to 2 mean a method, with the third part a JVM method descriptor. Larger
            // lengths mean a field, with the third part an index into classes. For example, a
            // token of length 2 gives findVirtual, while length 1 gives findStatic.
            if (length <= DiscordModuleHandler.ints[2]) {
                // The descriptor is parsed with this class's loader, so every type it names must
                // be visible from that loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[DiscordModuleHandler.ints[2]], DiscordModuleHandler.class.getClassLoader());
                if (length == DiscordModuleHandler.ints[2]) {
                    // A virtual handle takes the receiver as its first parameter. That is why
                    // wrapper signatures such as signature3 list the target object first.
                    methodHandle = lookup.findVirtual(forName, name, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, name, fromMethodDescriptorString);
                }
            } else {
                // parseInt of the third part picks the field type: "0" picks DiscordModule and "1"
                // picks HashMap.
                final Class typeLookup = classes[Integer.parseInt(split[ints[2]])];
                if (length == ints[3]) {
                    // Length 3 means an instance getter of type (owner) to field type. signature2
                    // and signature16 have this shape.
                    methodHandle = lookup.findGetter(forName, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(forName, name, typeLookup);
                } else {
                    // Any length of 6 or more falls through to a static setter.
                    methodHandle = lookup.findStaticSetter(forName, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes target, so each wrapper slot keeps one handle for
            // the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // The null returned here is not a CallSite, so Link.bootstrap turns it into a
            // BootstrapMethodError that the calling wrapper stores in its slot.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void registerCommand(final BaseCommand baseCommand) {
    }

    static {
        // The order is required: initStrings reads ints, and initClasses reads both ints and
        // strings.
        initInts();
        initStrings();
        initClasses();
    }

    @Override
    public void load(@NonNull final Class clazz) {
        // The explicit check fails fast with the message in strings[0], before any call site is
        // linked or any module is created.
        if (clazz == null) {
            throw new NullPointerException(DiscordModuleHandler.strings[DiscordModuleHandler.ints[0]]);
        }
        try {
            // createModule26 builds an instance from the class (site type Class to Object), and
            // mapPut24 stores it under that class. Loading the same class twice therefore replaces
            // the earlier entry without disabling it.
            mapPut24(modules25(this), clazz, (Module) createModule26(clazz));
            // The module is read back from the map through its own site before it is enabled, so
            // enable always acts on the map entry.
            enable27((Module) mapGet28(modules29(this), clazz));
            // The enabled state is checked after enable27 returns, so the log line reflects
            // whether enabling actually took effect.
            if (isEnabled30((Module) mapGet31(modules32(this), clazz))) {
                // The inner append36 runs first. The message is strings[1] followed by the name
                // className37 returns for the class.
                print33(builderToString34(append35(append36(new StringBuilder(), DiscordModuleHandler.strings[DiscordModuleHandler.ints[1]]), className37(clazz))));
            }
            else {
                // Calls evaluate innermost first, giving strings[2], then the class name, then
                // strings[3].
                print38(builderToString39(append40(append41(append42(new StringBuilder(), DiscordModuleHandler.strings[DiscordModuleHandler.ints[2]]), className43(clazz)), DiscordModuleHandler.strings[DiscordModuleHandler.ints[3]])));
            }
        }
        catch (Exception ex) {
            // Only Exceptions reach this handler. A LinkageError stored in a Link slot is an
            // Error, so it escapes load, whereas an exception thrown by a module's own code is
            // printed here.
            printStackTrace44(ex);
            return;
        }
    }

    @Override
    public void registerCommand(final String name, @NonNull final Object command) {
        // The check runs before the cast, so a null command gets the strings[9] message instead of
        // reaching the command handler.
        if (command == null) {
            throw new NullPointerException(DiscordModuleHandler.strings[DiscordModuleHandler.ints[9]]);
        }
        // The command must be a SlashCommand; any other object fails this cast with
        // ClassCastException before anything is registered.
        registerCommand45(slashCommandHandler46(discordModule47(this)), (SlashCommand) command);
    }

    public void registerListener(final Object object) {
        // The JDA instance is fetched from the owning DiscordModule on each call, not cached in
        // this handler.
        final JDA jda = jda48(discordModule49(this));
        // ints[1] is 1. The listener is wrapped in a one-element array because the linked target
        // takes an Object[] (signature18).
        final Object[] array = new Object[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = object;
        addEventListeners50(jda, array);
    }

    private static String decryptDes(final String data, final String key) {
        try {
            // The key is derived by hashing the UTF-8 key text and keeping the first ints[8] = 8
            // bytes, which is the DES key length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), DiscordModuleHandler.ints[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // ints[2] is 2, which equals Cipher.DECRYPT_MODE.
            instance.init(DiscordModuleHandler.ints[2], secretKeySpec);
            // The text is first Base64-decoded, then decrypted, and the plaintext bytes are read
            // as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // The caller receives null after the stack trace is printed; initStrings stores that
            // null as it is.
            return null;
        }
    }

    @Override
    public void loadModules() {
        // strings[8] is logged once before any module is created.
        print51(DiscordModuleHandler.strings[DiscordModuleHandler.ints[8]]);
        // Modules are loaded one at a time in this fixed order. A failure in one load is caught
        // inside load, so the later modules are still attempted.
        load52(this, RulesModule.class);
        load53(this, AutoSupportModule.class);
        load54(this, PunishmentModule.class);
        load55(this, RoleManagementModule.class);
        load56(this, VerificationModule.class);
        load57(this, BugReportModule.class);
        load58(this, SuggestionsModule.class);
        load59(this, DayNightChatModule.class);
        load60(this, DiscussionsModule.class);
        load61(this, TicketModule.class);
        load62(this, PlayersInfoModule.class);
        // The last module goes through a direct call to load rather than a linked site; the
        // outcome is the same method running.
        this.load(ChatFilterModule.class);
    }

    public HashMap<Class, Module> getModules() {
        // Returns what the modules63 site yields for this handler; callers reach the map through
        // it.
        return modules63(this);
    }

    @Override
    public <T> T get(final Class<T> clazz) {
        // The cast to T is unchecked. A class whose stored module has another type fails only
        // where the caller uses the result, and a class never loaded yields whatever the lookup
        // gives for a missing key.
        return (T) mapGet0(modules1(this), clazz);
    }

    private static String decryptRaw(final String data, final String key) {
        try {
            // Unlike decryptDes, the whole digest is used as key material with no truncation, and
            // the same name is used for the key spec and the cipher.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(DiscordModuleHandler.ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isLoaded(@NonNull final Class clazz) {
        if (clazz != null) {
            // The answer depends only on whether a key for the class is present, not on whether
            // that module is enabled.
            return containsKey64(modules65(this), clazz);
        }
        // strings[7] is the message for a null class.
        throw new NullPointerException(DiscordModuleHandler.strings[DiscordModuleHandler.ints[7]]);
    }

    @Override
    public void unload(@NonNull final Class clazz) {
        if (clazz == null) {
            throw new NullPointerException(DiscordModuleHandler.strings[DiscordModuleHandler.ints[4]]);
        }
        try {
            // The enabled state is read before disabling, so the log below reports whether the
            // module was running when unload began.
            final boolean enabled = isEnabled2((Module) mapGet3(modules4(this), clazz));
            disable5((Module) mapGet6(modules7(this), clazz));
            // The entry is removed after disable5 returns. If disabling throws, the catch below
            // runs and the entry stays in the map.
            mapRemove8(modules9(this), clazz);
            // A module that was already disabled is removed without a log line.
            if (enabled) {
                print10(builderToString11(append12(append13(new StringBuilder(), DiscordModuleHandler.strings[DiscordModuleHandler.ints[5]]), className14(clazz))));
            }
        }
        catch (Exception ex) {
            // An exception from disabling or removing is logged with strings[6] and the class name
            // instead of being printed as a stack trace.
            print15(builderToString16(append17(append18(new StringBuilder(), DiscordModuleHandler.strings[DiscordModuleHandler.ints[6]]), className19(clazz))));
            return;
        }
    }

    @Override
    public void shutdown() {
        print20(DiscordModuleHandler.strings[DiscordModuleHandler.ints[10]]);
        // A copy is made because each unload removes its entry from modules, and iterating the
        // live HashMap while removing from it would fail.
        final HashMap<Class, Object> hashMap = new HashMap<Class, Object>(modules21(this));
        // Every key in the copy is unloaded through the unload23 site. The module values are
        // ignored, because unload looks each one up again.
        forEachEntry22(hashMap, (clazz, module) -> unload23(this, (Class) clazz));
    }

    private static String decodeXor(String data, final String key) {
        // The input is Base64 text. It is decoded to bytes and read as UTF-8 before the XOR pass.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        final int length = charArray.length;
        int n = DiscordModuleHandler.ints[0];
        final char[] charArray2 = data.toCharArray();
        // The step is " ".length(), which is 1, so every character is visited once.
        for (int length2 = charArray2.length, index = DiscordModuleHandler.ints[0]; index < length2; index += " ".length()) {
            // The key repeats cyclically. With a 3-character key, character 4 is XORed with key[4
            // % 3], which is key[1].
            sb.append((char)(charArray2[index] ^ charArray[n % length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Type of the static bootstrap method: (Lookup, String, MethodType) to CallSite.
     * bootstrapHandle looks the method up with it.
     */
    private static MethodType signature0() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[3]];
        array[DiscordModuleHandler.ints[0]] = MethodHandles.Lookup.class;
        array[DiscordModuleHandler.ints[1]] = String.class;
        array[DiscordModuleHandler.ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 of Link.links holds the bootstrap handle shared by every wrapper, so it is
        // resolved at most once.
        Link link = Link.links.get(1);
        if (link == null) {
            try {
                // The lookup is a static method of this class with signature0's type.
                link = Link.store(1, MethodHandles.lookup().findStatic(DiscordModuleHandler.class, "", signature0()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are stored as the LinkageError that Link.failure derives, so
                // every later call rethrows the same error.
                link = Link.store(1, null, Link.failure(ex));
            }
            catch (LinkageError error) {
                // A LinkageError from the lookup is stored as it is.
                link = Link.store(1, null, error);
            }
        }
        // Link.get throws the stored error if linking failed; otherwise it returns the handle.
        return (MethodHandle) link.get();
    }

    /**
     * Type (HashMap, Object) to Object, shared by the lookup and removal wrappers, which pass the
     * map first and the key second.
     */
    private static MethodType signature1() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[2]];
        array[DiscordModuleHandler.ints[0]] = HashMap.class;
        array[DiscordModuleHandler.ints[1]] = Object.class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Pattern shared by every wrapper below: read its own slot, link on first use through
     * Link.bootstrap, store the result or the LinkageError, then invoke the site target exactly.
     * This one serves get with slot 0.
     */
    private static Object mapGet0(final HashMap hashMap, final Object o) {
        // A non-null slot means the site was already linked or has already failed; either way it
        // is never linked again.
        Link link = Link.links.get(0);
        if (link == null) {
            try {
                // Link.bootstrap checks that the linked handle's type equals signature1, so a
                // descriptor for a member of another shape fails here.
                link = Link.store(0, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                // Only LinkageError is stored. BootstrapMethodError is one, so bad descriptors are
                // stored too, while other Errors escape without being stored.
                link = Link.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site type exactly. The cast
            // to Object fixes the return type, and without it the call throws
            // WrongMethodTypeException.
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            // Link.rethrow throws the original throwable unchanged, checked ones included; the
            // throw keyword only satisfies the compiler.
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (DiscordModuleHandler) to HashMap, the shape of an instance getter whose field type is
     * classes[1].
     */
    private static MethodType signature2() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = DiscordModuleHandler.class;
        return MethodType.methodType(HashMap.class, array);
    }

    /**
     * Fetches the handle's module map for get, slot 2.
     */
    private static HashMap modules1(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(2);
        if (link == null) {
            try {
                link = Link.store(2, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(2, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (Module) to boolean: the receiver-first shape of a virtual no-argument boolean method.
     */
    private static MethodType signature3() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = Module.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Reads a module's enabled state for unload, before it is disabled; slot 3.
     */
    private static boolean isEnabled2(final Module module) {
        Link link = Link.links.get(3);
        if (link == null) {
            try {
                link = Link.store(3, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature3()), null);
            }
            catch (LinkageError error) {
                link = Link.store(3, null, error);
            }
        }
        try {
            // The boolean cast makes the call's return type primitive boolean, matching signature3
            // for invokeExact.
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(module);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map lookup used by unload to fetch the module whose state is read; slot 4.
     */
    private static Object mapGet3(final HashMap hashMap, final Object o) {
        Link link = Link.links.get(4);
        if (link == null) {
            try {
                link = Link.store(4, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                link = Link.store(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map source for that unload lookup, slot 5.
     */
    private static HashMap modules4(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(5);
        if (link == null) {
            try {
                link = Link.store(5, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(5, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (Module) to void, shared by the disable and enable wrappers.
     */
    private static MethodType signature4() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = Module.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Disables the module in unload; slot 6. An exception here skips the removal that follows.
     */
    private static void disable5(final Module module) {
        Link link = Link.links.get(6);
        if (link == null) {
            try {
                link = Link.store(6, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature4()), null);
            }
            catch (LinkageError error) {
                link = Link.store(6, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(module);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Second map lookup in unload, feeding disable5; slot 7.
     */
    private static Object mapGet6(final HashMap hashMap, final Object o) {
        Link link = Link.links.get(7);
        if (link == null) {
            try {
                link = Link.store(7, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                link = Link.store(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map source for the disable lookup, slot 8.
     */
    private static HashMap modules7(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(8);
        if (link == null) {
            try {
                link = Link.store(8, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(8, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Removal used by unload, slot 9. It shares signature1 with the lookups and returns the
     * removed value, which unload ignores.
     */
    private static Object mapRemove8(final HashMap hashMap, final Object o) {
        Link link = Link.links.get(9);
        if (link == null) {
            try {
                link = Link.store(9, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                link = Link.store(9, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map source for the removal, slot 10.
     */
    private static HashMap modules9(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(10);
        if (link == null) {
            try {
                link = Link.store(10, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(10, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (String) to void, shared by all the logging wrappers.
     */
    private static MethodType signature5() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = String.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Logs the unload success line, slot 11.
     */
    private static void print10(final String s) {
        Link link = Link.links.get(11);
        if (link == null) {
            try {
                link = Link.store(11, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            }
            catch (LinkageError error) {
                link = Link.store(11, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (StringBuilder) to String, used to finish each built message.
     */
    private static MethodType signature6() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Finishes the unload success message, slot 12.
     */
    private static String builderToString11(final StringBuilder sb) {
        Link link = Link.links.get(12);
        if (link == null) {
            try {
                link = Link.store(12, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                link = Link.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (StringBuilder, String) to StringBuilder. The builder comes back so appends can nest.
     */
    private static MethodType signature7() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[2]];
        array[DiscordModuleHandler.ints[0]] = StringBuilder.class;
        array[DiscordModuleHandler.ints[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Outer append of the unload message, adding the class name; slot 13.
     */
    private static StringBuilder append12(final StringBuilder sb, final String s) {
        Link link = Link.links.get(13);
        if (link == null) {
            try {
                link = Link.store(13, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Inner append of the unload message, adding strings[5] first; slot 14.
     */
    private static StringBuilder append13(final StringBuilder sb, final String s) {
        Link link = Link.links.get(14);
        if (link == null) {
            try {
                link = Link.store(14, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (Class) to String, used to turn a module class into text for the logs.
     */
    private static MethodType signature8() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = Class.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Class name for the unload success line, slot 15.
     */
    private static String className14(final Class clazz) {
        Link link = Link.links.get(15);
        if (link == null) {
            try {
                link = Link.store(15, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            }
            catch (LinkageError error) {
                link = Link.store(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Logs the unload failure line from the catch in unload, slot 16.
     */
    private static void print15(final String s) {
        Link link = Link.links.get(16);
        if (link == null) {
            try {
                link = Link.store(16, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            }
            catch (LinkageError error) {
                link = Link.store(16, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Finishes the unload failure message, slot 17.
     */
    private static String builderToString16(final StringBuilder sb) {
        Link link = Link.links.get(17);
        if (link == null) {
            try {
                link = Link.store(17, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                link = Link.store(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Outer append of the failure message, adding the class name; slot 18.
     */
    private static StringBuilder append17(final StringBuilder sb, final String s) {
        Link link = Link.links.get(18);
        if (link == null) {
            try {
                link = Link.store(18, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Inner append of the failure message, adding strings[6]; slot 19.
     */
    private static StringBuilder append18(final StringBuilder sb, final String s) {
        Link link = Link.links.get(19);
        if (link == null) {
            try {
                link = Link.store(19, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Class name for the unload failure line, slot 20.
     */
    private static String className19(final Class clazz) {
        Link link = Link.links.get(20);
        if (link == null) {
            try {
                link = Link.store(20, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            }
            catch (LinkageError error) {
                link = Link.store(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Logs strings[10] when shutdown begins, slot 21.
     */
    private static void print20(final String s) {
        Link link = Link.links.get(21);
        if (link == null) {
            try {
                link = Link.store(21, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            }
            catch (LinkageError error) {
                link = Link.store(21, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Supplies the map that shutdown copies before unloading, slot 22.
     */
    private static HashMap modules21(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(22);
        if (link == null) {
            try {
                link = Link.store(22, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(22, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (HashMap, BiConsumer) to void, the shape of a per-entry visit with the map as receiver.
     */
    private static MethodType signature9() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[2]];
        array[DiscordModuleHandler.ints[0]] = HashMap.class;
        array[DiscordModuleHandler.ints[1]] = BiConsumer.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Visits each entry of shutdown's copy with the unloading lambda, slot 23.
     */
    private static void forEachEntry22(final HashMap hashMap, final BiConsumer biConsumer) {
        Link link = Link.links.get(23);
        if (link == null) {
            try {
                link = Link.store(23, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            }
            catch (LinkageError error) {
                link = Link.store(23, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(hashMap, biConsumer);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (DiscordModuleHandler, Class) to void, the receiver-first shape shared by the load and
     * unload wrappers.
     */
    private static MethodType signature10() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[2]];
        array[DiscordModuleHandler.ints[0]] = DiscordModuleHandler.class;
        array[DiscordModuleHandler.ints[1]] = Class.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Runs unload for one class during shutdown, slot 24.
     */
    private static void unload23(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(24);
        if (link == null) {
            try {
                link = Link.store(24, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(24, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (HashMap, Object, Object) to Object, with map, key and value in that order.
     */
    private static MethodType signature11() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[3]];
        array[DiscordModuleHandler.ints[0]] = HashMap.class;
        array[DiscordModuleHandler.ints[1]] = Object.class;
        array[DiscordModuleHandler.ints[2]] = Object.class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Stores the new module under its class in load, slot 25.
     */
    private static Object mapPut24(final HashMap hashMap, final Object o, final Object o2) {
        Link link = Link.links.get(25);
        if (link == null) {
            try {
                link = Link.store(25, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature11()), null);
            }
            catch (LinkageError error) {
                link = Link.store(25, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o, o2);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map source for that store, slot 26.
     */
    private static HashMap modules25(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(26);
        if (link == null) {
            try {
                link = Link.store(26, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(26, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (Class) to Object, the shape of creating an instance from a class.
     */
    private static MethodType signature12() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = Class.class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Creates the module instance in load, slot 27. Any exception from creation lands in load's
     * catch, and nothing is stored.
     */
    private static Object createModule26(final Class clazz) {
        Link link = Link.links.get(27);
        if (link == null) {
            try {
                link = Link.store(27, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            }
            catch (LinkageError error) {
                link = Link.store(27, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Enables the freshly stored module, slot 28.
     */
    private static void enable27(final Module module) {
        Link link = Link.links.get(28);
        if (link == null) {
            try {
                link = Link.store(28, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature4()), null);
            }
            catch (LinkageError error) {
                link = Link.store(28, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(module);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Lookup that feeds enable27, slot 29.
     */
    private static Object mapGet28(final HashMap hashMap, final Object o) {
        Link link = Link.links.get(29);
        if (link == null) {
            try {
                link = Link.store(29, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                link = Link.store(29, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map source for the enable lookup, slot 30.
     */
    private static HashMap modules29(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(30);
        if (link == null) {
            try {
                link = Link.store(30, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(30, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Checks whether enabling succeeded, slot 31, which chooses the success or the other load
     * message.
     */
    private static boolean isEnabled30(final Module module) {
        Link link = Link.links.get(31);
        if (link == null) {
            try {
                link = Link.store(31, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature3()), null);
            }
            catch (LinkageError error) {
                link = Link.store(31, null, error);
            }
        }
        try {
            // The primitive boolean cast keeps the call type equal to signature3.
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(module);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Lookup that feeds the enabled check, slot 32.
     */
    private static Object mapGet31(final HashMap hashMap, final Object o) {
        Link link = Link.links.get(32);
        if (link == null) {
            try {
                link = Link.store(32, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                link = Link.store(32, null, error);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map source for the enabled check, slot 33.
     */
    private static HashMap modules32(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(33);
        if (link == null) {
            try {
                link = Link.store(33, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(33, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Logs the load success line, slot 34.
     */
    private static void print33(final String s) {
        Link link = Link.links.get(34);
        if (link == null) {
            try {
                link = Link.store(34, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            }
            catch (LinkageError error) {
                link = Link.store(34, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Finishes the load success message, slot 35.
     */
    private static String builderToString34(final StringBuilder sb) {
        Link link = Link.links.get(35);
        if (link == null) {
            try {
                link = Link.store(35, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                link = Link.store(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Outer append of the success message, adding the class name; slot 36.
     */
    private static StringBuilder append35(final StringBuilder sb, final String s) {
        Link link = Link.links.get(36);
        if (link == null) {
            try {
                link = Link.store(36, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Inner append of the success message, adding strings[1]; slot 37.
     */
    private static StringBuilder append36(final StringBuilder sb, final String s) {
        Link link = Link.links.get(37);
        if (link == null) {
            try {
                link = Link.store(37, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Class name for the load success line, slot 38.
     */
    private static String className37(final Class clazz) {
        Link link = Link.links.get(38);
        if (link == null) {
            try {
                link = Link.store(38, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            }
            catch (LinkageError error) {
                link = Link.store(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Logs the other load line, used when the module is not enabled after enable27; slot 39.
     */
    private static void print38(final String s) {
        Link link = Link.links.get(39);
        if (link == null) {
            try {
                link = Link.store(39, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            }
            catch (LinkageError error) {
                link = Link.store(39, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Finishes that three-part message, slot 40.
     */
    private static String builderToString39(final StringBuilder sb) {
        Link link = Link.links.get(40);
        if (link == null) {
            try {
                link = Link.store(40, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                link = Link.store(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Outermost append, adding strings[3] last; slot 41.
     */
    private static StringBuilder append40(final StringBuilder sb, final String s) {
        Link link = Link.links.get(41);
        if (link == null) {
            try {
                link = Link.store(41, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(41, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Middle append, adding the class name; slot 42.
     */
    private static StringBuilder append41(final StringBuilder sb, final String s) {
        Link link = Link.links.get(42);
        if (link == null) {
            try {
                link = Link.store(42, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Innermost append, adding strings[2] first; slot 43.
     */
    private static StringBuilder append42(final StringBuilder sb, final String s) {
        Link link = Link.links.get(43);
        if (link == null) {
            try {
                link = Link.store(43, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                link = Link.store(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Class name for that message, slot 44.
     */
    private static String className43(final Class clazz) {
        Link link = Link.links.get(44);
        if (link == null) {
            try {
                link = Link.store(44, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            }
            catch (LinkageError error) {
                link = Link.store(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (Exception) to void, used to report an exception caught by load.
     */
    private static MethodType signature13() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = Exception.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Reports a load exception, slot 45. The declared type is Exception, so load can pass its
     * caught value directly.
     */
    private static void printStackTrace44(final Exception ex) {
        Link link = Link.links.get(45);
        if (link == null) {
            try {
                link = Link.store(45, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            }
            catch (LinkageError error) {
                link = Link.store(45, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(ex);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (SlashCommandHandler, SlashCommand) to void, with the handler as receiver.
     */
    private static MethodType signature14() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[2]];
        array[DiscordModuleHandler.ints[0]] = SlashCommandHandler.class;
        array[DiscordModuleHandler.ints[1]] = SlashCommand.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Hands the command to the slash-command handler, slot 46.
     */
    private static void registerCommand45(final SlashCommandHandler slashCommandHandler, final SlashCommand slashCommand) {
        Link link = Link.links.get(46);
        if (link == null) {
            try {
                link = Link.store(46, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            }
            catch (LinkageError error) {
                link = Link.store(46, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(slashCommandHandler, slashCommand);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (DiscordModule) to SlashCommandHandler, reached from the owning module.
     */
    private static MethodType signature15() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = net.galrevik.modules.discord.DiscordModule.class;
        return MethodType.methodType(SlashCommandHandler.class, array);
    }

    /**
     * Fetches the slash-command handler from the owning module, slot 47.
     */
    private static SlashCommandHandler slashCommandHandler46(final net.galrevik.modules.discord.DiscordModule discordModule) {
        Link link = Link.links.get(47);
        if (link == null) {
            try {
                link = Link.store(47, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature15()), null);
            }
            catch (LinkageError error) {
                link = Link.store(47, null, error);
            }
        }
        try {
            return (SlashCommandHandler) ((CallSite) link.get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (DiscordModuleHandler) to DiscordModule, the shape of an instance getter whose field
     * type is classes[0].
     */
    private static MethodType signature16() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = DiscordModuleHandler.class;
        return MethodType.methodType(net.galrevik.modules.discord.DiscordModule.class, array);
    }

    /**
     * Owning module for registerCommand, slot 48.
     */
    private static net.galrevik.modules.discord.DiscordModule discordModule47(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(48);
        if (link == null) {
            try {
                link = Link.store(48, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature16()), null);
            }
            catch (LinkageError error) {
                link = Link.store(48, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.DiscordModule) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (DiscordModule) to JDA.
     */
    private static MethodType signature17() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[1]];
        array[DiscordModuleHandler.ints[0]] = net.galrevik.modules.discord.DiscordModule.class;
        return MethodType.methodType(JDA.class, array);
    }

    /**
     * Fetches the JDA instance for registerListener, slot 49.
     */
    private static JDA jda48(final net.galrevik.modules.discord.DiscordModule discordModule) {
        Link link = Link.links.get(49);
        if (link == null) {
            try {
                link = Link.store(49, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature17()), null);
            }
            catch (LinkageError error) {
                link = Link.store(49, null, error);
            }
        }
        try {
            return (JDA) ((CallSite) link.get()).getTarget().invokeExact(discordModule);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Owning module for registerListener, slot 50. It is a separate slot from discordModule47 even
     * though the type is the same.
     */
    private static net.galrevik.modules.discord.DiscordModule discordModule49(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(50);
        if (link == null) {
            try {
                link = Link.store(50, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature16()), null);
            }
            catch (LinkageError error) {
                link = Link.store(50, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.DiscordModule) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Type (JDA, Object[]) to void. The array parameter is why registerListener wraps its
     * listener.
     */
    private static MethodType signature18() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[2]];
        array[DiscordModuleHandler.ints[0]] = JDA.class;
        array[DiscordModuleHandler.ints[1]] = Object[].class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Registers the wrapped listener array with JDA, slot 51.
     */
    private static void addEventListeners50(final JDA jda, final Object[] array) {
        Link link = Link.links.get(51);
        if (link == null) {
            try {
                link = Link.store(51, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            }
            catch (LinkageError error) {
                link = Link.store(51, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(jda, array);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Logs the loadModules banner, slot 52.
     */
    private static void print51(final String s) {
        Link link = Link.links.get(52);
        if (link == null) {
            try {
                link = Link.store(52, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            }
            catch (LinkageError error) {
                link = Link.store(52, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * The load wrappers run load on this handler for one class each, in slots 53 to 63, one slot
     * per call in loadModules. Each call keeps its own slot even though they share signature10.
     */
    private static void load52(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(53);
        if (link == null) {
            try {
                link = Link.store(53, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(53, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Second load in loadModules' order, slot 54.
     */
    private static void load53(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(54);
        if (link == null) {
            try {
                link = Link.store(54, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(54, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Third load, slot 55.
     */
    private static void load54(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(55);
        if (link == null) {
            try {
                link = Link.store(55, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(55, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Fourth load, slot 56.
     */
    private static void load55(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(56);
        if (link == null) {
            try {
                link = Link.store(56, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(56, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Fifth load, slot 57.
     */
    private static void load56(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(57);
        if (link == null) {
            try {
                link = Link.store(57, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(57, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Sixth load, slot 58.
     */
    private static void load57(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(58);
        if (link == null) {
            try {
                link = Link.store(58, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(58, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Seventh load, slot 59.
     */
    private static void load58(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(59);
        if (link == null) {
            try {
                link = Link.store(59, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(59, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Eighth load, slot 60.
     */
    private static void load59(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(60);
        if (link == null) {
            try {
                link = Link.store(60, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(60, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Ninth load, slot 61.
     */
    private static void load60(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(61);
        if (link == null) {
            try {
                link = Link.store(61, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(61, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Tenth load, slot 62.
     */
    private static void load61(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(62);
        if (link == null) {
            try {
                link = Link.store(62, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(62, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Eleventh load, slot 63; the twelfth module in loadModules is loaded directly.
     */
    private static void load62(final DiscordModuleHandler discordModuleHandler, final Class clazz) {
        Link link = Link.links.get(63);
        if (link == null) {
            try {
                link = Link.store(63, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                link = Link.store(63, null, error);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler, clazz);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Map source for getModules, slot 64.
     */
    private static HashMap modules63(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(64);
        if (link == null) {
            try {
                link = Link.store(64, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(64, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Key-presence test for isLoaded, slot 65, typed (HashMap, Object) to boolean.
     */
    private static boolean containsKey64(final HashMap hashMap, final Object o) {
        Link link = Link.links.get(65);
        if (link == null) {
            try {
                link = Link.store(65, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            }
            catch (LinkageError error) {
                link = Link.store(65, null, error);
            }
        }
        try {
            // The boolean cast matches signature19's primitive return type for invokeExact.
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Same parameters as signature1 but returns primitive boolean. Because types must match
     * exactly, the two cannot share a site.
     */
    private static MethodType signature19() {
        final Class<?>[] array = new Class[DiscordModuleHandler.ints[2]];
        array[DiscordModuleHandler.ints[0]] = HashMap.class;
        array[DiscordModuleHandler.ints[1]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Map source for isLoaded, slot 66, the highest slot in use.
     */
    private static HashMap modules65(final DiscordModuleHandler discordModuleHandler) {
        Link link = Link.links.get(66);
        if (link == null) {
            try {
                link = Link.store(66, Link.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                link = Link.store(66, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(discordModuleHandler);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
    private static final class Link {
        /**
         * One cell per wrapper: index 1 holds the bootstrap handle, and every other index from 0
         * to 66 belongs to exactly one wrapper. A new wrapper needs an unused index and a larger
         * array.
         */
        static final AtomicReferenceArray<Link> links;
        /**
         * Linked object: a MethodHandle in slot 1, a CallSite everywhere else; null when linking
         * failed.
         */
        final Object value;
        /**
         * Stored failure; when it is set, value is null and get throws it.
         */
        final LinkageError error;
        
        Link(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * The slot is written only if it is still null, and the method then returns whatever the
         * slot holds. Threads that race on first use all get the first stored Link and discard
         * their own.
         */
        static Link store(final int n, final Object value, final LinkageError linkageError) {
            Link.links.compareAndSet(n, null, new Link(value, linkageError));
            return Link.links.get(n);
        }
        
        /**
         * A stored error is thrown again on every call, so a site that failed once never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks the result before any
         * wrapper uses it.
         */
        static CallSite bootstrap(final MethodHandle methodHandle, final Object... array) {
            final CallSite callSite;
            try {
                // invokeWithArguments adapts the arguments, so the bootstrap's checked exceptions
                // arrive here as Throwables.
                final Object made = methodHandle.invokeWithArguments(array);
                // A null return fails this check as well, becoming a ClassCastException that is
                // wrapped below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                callSite = (CallSite) made;
                // array[2] is the requested MethodType. The linked target must equal it exactly,
                // because wrappers call it with invokeExact.
                if (!callSite.getTarget().type().equals(array[DiscordModuleHandler.ints[2]])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                // Every other Throwable, including the ClassCastException and
                // WrongMethodTypeException above, is wrapped, so the wrapper stores it as a
                // LinkageError.
                throw new BootstrapMethodError(t);
            }
            return callSite;
        }
        
        /**
         * Variant for bootstraps that produce a value instead of a CallSite: the handle must take
         * at least 2 parameters with Lookup first. The result is checked against the class in
         * array[2] through an identity handle.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Any other handle shape is rejected with BootstrapMethodError before it is
                // invoked.
                if (methodHandle.type().parameterCount() >= DiscordModuleHandler.ints[2] && methodHandle.type().parameterType(DiscordModuleHandler.ints[0]) == MethodHandles.Lookup.class) {
                    // identity(type).invoke converts the result to that type and fails on a
                    // mismatch.
                    return MethodHandles.identity((Class<?>)array[DiscordModuleHandler.ints[2]]).invoke(methodHandle.invokeWithArguments(array));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Turns a reflective lookup failure into the matching LinkageError so it can be stored in
         * a Link.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is rather than wrapped.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the default, replaced below by the more specific
            // error for access, method and field failures.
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
            // The original cause, or the exception itself when it has none, is attached so the
            // stored error still shows the reflective failure.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * T is erased, so the cast does nothing at run time and t is thrown unchanged, checked
         * exceptions included. The RuntimeException return type only lets callers write throw, and
         * the method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            // 67 cells cover indexes 0 to 66, matching the highest slot used by modules65.
            links = new AtomicReferenceArray<>(67);
        }
    }
}
