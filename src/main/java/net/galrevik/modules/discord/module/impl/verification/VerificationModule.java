/*
 * Wires a verification feature into the Discord module. load() registers a verification class with
 * the core's module handler, creates settings, fills them from a sub-document of the Discord
 * settings and installs a new event manager. Every field access and outside call goes through a
 * private link method. On first use, that method runs bootstrap to build a constant call site from
 * the handleSpecs table and caches it in a Linkage cell. The static initializer must fill numbers,
 * then strings, then handleSpecs and fieldTypes, because each table indexes or copies the one
 * before it. Linkage cells are shared by all threads and filled once by compare-and-set.
 */
package net.galrevik.modules.discord.module.impl.verification;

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

import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.utils.DiscordSettings;
import net.galrevik.modules.verification.discord.DiscordVerificationModule;
import net.galrevik.serverapi.CloudBasedCore;

import org.bson.Document;

/**
 * Public accessors hold no logic of their own; each forwards to a cached call site, so behaviour
 * depends on which handleSpecs entry that site was linked to.
 */
public class VerificationModule extends DiscordModule {

    /**
     * Field types that bootstrap passes to getter and setter lookups, chosen by the numeric index
     * in a handle spec; sized by numbers[2] and filled in initHandleSpecs.
     */
    private static Class[] fieldTypes;
    public EventHandler eventHandler;
    /**
     * Small integers used in place of literals for array sizes, indices, the cipher mode and the
     * spec lengths compared in bootstrap; must be filled before any other static table.
     */
    private static int[] numbers;
    /**
     * Decoded strings, sized by numbers[16]; slot numbers[0] is the key read from the Discord
     * settings document in load, and slot numbers[1] is the separator that bootstrap splits specs
     * on.
     */
    private static String[] strings;
    public VerificationSettings settings;
    public static VerificationModule instance;
    /**
     * One spec per call site, which bootstrap splits into class name, member name, descriptor or
     * field index, and a length marker; each entry is copied from strings.
     */
    private static String[] handleSpecs;

    static {
        // Order is required: initStrings sizes and indexes its array with numbers, and
        // initHandleSpecs copies from strings, so reordering these calls would throw a
        // NullPointerException during class initialization.
        initNumbers();
        initStrings();
        initHandleSpecs();
    }

    /**
     * Base64-decodes obj and decrypts it with a key formed from the digest of the UTF-8 key bytes,
     * in the cipher mode held in numbers[3]; any exception is printed and yields null, so callers
     * receive null instead of an exception.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(numbers[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptCipher but with DES: Arrays.copyOf trims or zero-pads the key digest to
     * numbers[13] bytes before the DES key spec is built; failures print a stack trace and return
     * null.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), numbers[13]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(numbers[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes obj into a UTF-8 string, then XORs each character with a key character chosen
     * by position modulo the key length; unlike the cipher variants it catches nothing, so
     * malformed Base64 throws IllegalArgumentException out of the static initializer.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i and i1 step together; i picks the key character through i % keyChars.length, so with a
        // three-character key the values 3, 4, 5 reuse key characters 0, 1, 2.
        int i = numbers[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = numbers[0];
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }

    /**
     * Fills the seventeen-entry table from constant expressions; numbers[1], numbers[3] and
     * numbers[2] are the lengths of strings of one, two and three spaces, so they are 1, 2 and 3.
     */
    private static void initNumbers() {
        numbers = new int[17];
        numbers[0] = (0xc6 ^ 0x89 ^ (0xcb ^ 0xaa)) & (1 + 0 - -60 + 102 ^ 5 + 103 - -1 + 32 ^ -" ".length());
        numbers[1] = " ".length();
        numbers[2] = "   ".length();
        numbers[3] = "  ".length();
        numbers[4] = 0x91 ^ 0x95;
        numbers[5] = 6 ^ 0x23 ^ (0x2c ^ 0xc);
        numbers[6] = 0x58 ^ 0x56;
        numbers[7] = 0x80 ^ 0x86;
        numbers[8] = 0xe9 ^ 0xa2 ^ (0x7a ^ 0x36);
        numbers[9] = 0xa5 ^ 0xa8;
        numbers[10] = 41 + 70 - -51 + 24 ^ 44 + 171 - 73 + 34;
        numbers[11] = 20 + 26 - -45 + 54 ^ 141 + 83 - 209 + 137;
        numbers[12] = 8 ^ 4;
        numbers[13] = 0x2c ^ 0x13 ^ (0x26 ^ 0x11);
        numbers[14] = 0x46 ^ 0xe ^ (0x56 ^ 0x15);
        numbers[15] = 0x2d ^ 0x39 ^ (0x99 ^ 0x82);
        numbers[16] = 0x32 ^ 0x22;
    }

    /**
     * Fills each slot with one of the three decoders; slots not written here stay null and would
     * be copied as null into handleSpecs.
     */
    private static void initStrings() {
        // The array length comes from numbers[16], so initNumbers must already have run.
        strings = new String[numbers[16]];
        strings[numbers[0]] = decryptXor("", "");
        strings[numbers[1]] = decryptCipher("", "");
        strings[numbers[3]] = decryptCipher("", "");
        strings[numbers[2]] = decryptXor("", "");
        strings[numbers[4]] = decryptCipher("", "");
        strings[numbers[5]] = decryptXor("", "");
        strings[numbers[7]] = decryptCipher("", "");
        strings[numbers[8]] = decryptXor("", "");
        strings[numbers[13]] = decryptCipher("", "");
        strings[numbers[11]] = decryptDes("", "");
        strings[numbers[10]] = decryptCipher("", "");
        strings[numbers[14]] = decryptDes("", "");
        strings[numbers[12]] = decryptXor("", "");
        strings[numbers[9]] = decryptDes("", "");
        strings[numbers[6]] = decryptDes("", "");
        strings[numbers[15]] = decryptDes("", "");
    }

    /**
     * Forwards to call-site cell 0, typed (VerificationModule, EventHandler) void, with this as
     * the first argument.
     */
    public void setEventHandler(EventHandler eventHandler) {
        linkSetEventHandler(this, eventHandler);
    }

    /**
     * Returns whatever the cell 2 call site yields for this module; only the linked site is
     * cached, not the returned value.
     */
    public VerificationSettings getSettings() {
        return linkGetSettings(this);
    }

    /**
     * Reads through cell 3, typed (VerificationModule) EventHandler, instead of touching the
     * public eventHandler field directly.
     */
    @Override
    public EventHandler getEventHandler() {
        return linkGetEventHandler(this);
    }

    /**
     * Steps run in a fixed order: prepare this module, register DiscordVerificationModule with the
     * module handler taken from the core, store fresh settings, fill those settings from the
     * Discord configuration, then install a new VerificationEventManager.
     */
    @Override
    public void load() {
        linkPrepare(this);
        linkRegisterClass(linkGetModuleHandler(linkGetCore()), DiscordVerificationModule.class);
        // Settings are stored before the next step reads them back through cell 11, so the loader
        // works on the object created here.
        linkInitSettings(this, new VerificationSettings());
        // Takes the settings document from the parent Discord module, reads the value under key
        // strings[numbers[0]] as a Document, and passes it to the loader together with the current
        // settings; the loader's return value is not used here.
        linkLoadSettings(linkSettingsOf(this),
                (Document) linkGetValue(linkGetDocument(linkGetDiscordSettings(linkGetDiscordModule(this))), strings[numbers[0]], Document.class));
        // Goes through cell 16, which has the same type as the setEventHandler site but is linked
        // and cached separately.
        linkSetEventManager(this, new VerificationEventManager());
    }

    @Override
    public void unload() {
    }

    /**
     * Writes through cell 17; it shares its type with cell 9 used in load, yet each cell is
     * bootstrapped on its own.
     */
    public void setSettings(VerificationSettings settings) {
        linkSetSettings(this, settings);
    }

    /**
     * Cell 4 is typed () VerificationModule and takes no receiver, so its linked handle has to be
     * a static getter or a static no-argument method.
     */
    public static VerificationModule getInstance() {
        return linkGetInstance();
    }

    /**
     * Copies decoded strings into spec slots in a shuffled order, so handleSpecs[k] is generally
     * not strings[k]; then sizes fieldTypes with numbers[2] and fills its three slots.
     */
    private static void initHandleSpecs() {
        // The length numbers[6] must exceed every index parsed from a call-site name in bootstrap;
        // otherwise the lookup throws ArrayIndexOutOfBoundsException, which bootstrap catches.
        handleSpecs = new String[numbers[6]];
        handleSpecs[numbers[7]] = strings[numbers[3]];
        handleSpecs[numbers[8]] = strings[numbers[2]];
        handleSpecs[numbers[9]] = strings[numbers[4]];
        handleSpecs[numbers[10]] = strings[numbers[5]];
        handleSpecs[numbers[11]] = strings[numbers[7]];
        handleSpecs[numbers[0]] = strings[numbers[8]];
        handleSpecs[numbers[12]] = strings[numbers[13]];
        handleSpecs[numbers[5]] = strings[numbers[11]];
        handleSpecs[numbers[14]] = strings[numbers[10]];
        handleSpecs[numbers[13]] = strings[numbers[14]];
        handleSpecs[numbers[4]] = strings[numbers[12]];
        handleSpecs[numbers[1]] = strings[numbers[9]];
        handleSpecs[numbers[3]] = strings[numbers[6]];
        handleSpecs[numbers[2]] = strings[numbers[15]];
        // A spec whose field part parses to i resolves its field type as fieldTypes[i]; with
        // numbers[1] = 1 and numbers[3] = 2, index 1 is VerificationSettings and index 2 is
        // EventHandler.
        fieldTypes = new Class[numbers[2]];
        fieldTypes[numbers[0]] = VerificationModule.class;
        fieldTypes[numbers[3]] = EventHandler.class;
        fieldTypes[numbers[1]] = VerificationSettings.class;
    }

    // Builds a constant call site from the encoded handle spec selected by the call site name;
    // the length of the third part picks the kind of handle (virtual, static, getter or setter).
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as a decimal index into handleSpecs, and the spec is
            // split on strings[numbers[1]]; the first part is a class name loaded with
            // Class.forName, and the second is the member name.
            String[] split = handleSpecs[Integer.parseInt(index)].split(strings[numbers[1]]);
            Class<?> classIn = Class.forName(split[numbers[0]]);
            String name = split[numbers[1]];
            MethodHandle methodHandle = null;
            // The marker is split[numbers[2]], which is split[3], while the descriptor or field
            // index is split[numbers[3]], which is split[2].
            int length = split[numbers[2]].length();
            // A marker of length 2 or less means a method: exactly 2 gives findVirtual, shorter
            // gives findStatic, and split[2] is a descriptor such as (Ljava/lang/String;)V
            // resolved with this class's loader.
            if (length <= numbers[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[numbers[3]],
                        VerificationModule.class.getClassLoader());
                if (length == numbers[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Longer markers mean a field: length 3 gives an instance getter, numbers[4] a
                // static getter, numbers[5] an instance setter, and any other length a static
                // setter, with split[2] parsed as an index into fieldTypes.
                Class typeLookup = fieldTypes[Integer.parseInt(split[numbers[3]])];
                if (length == numbers[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == numbers[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == numbers[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target permanently, so Linkage only needs to cache the
            // site and never re-checks it.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure, such as a bad index or a missing member, is printed and becomes null;
            // Linkage.site then rejects null as not a CallSite and reports it as
            // BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Links cell 0 on first use and calls it with invokeExact, so the target must match
     * (VerificationModule, EventHandler) void exactly; Linkage.site checks this when linking.
     */
    private static void linkSetEventHandler(VerificationModule p0, EventHandler p1) {
        // Fast path: a non-null cell holds either a linked site or the error from a failed link,
        // and either one is reused without bootstrapping again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEventHandlerSetter()), null);
            } catch (LinkageError error) {
                // A link failure is cached too, so later calls rethrow the same LinkageError from
                // get() instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Throwables from the target, checked ones included, are rethrown unchanged through
            // pass rather than wrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves this class's static bootstrap method once and caches it in cell 1, which is
     * reserved for this handle while call sites use the other cells, so every link method shares
     * one handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(VerificationModule.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Checked reflective exceptions are turned into the matching LinkageError by
                // failure, so the cached error can be thrown from get() without a throws clause.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If resolution failed, get() throws the cached error here, and the calling link method's
        // catch of LinkageError caches it again in its own cell.
        return (MethodHandle) linked.get();
    }

    /**
     * Bootstrap's shape is (Lookup, String, MethodType) CallSite, and findStatic must match it
     * exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by cells 0 and 16.
     */
    private static MethodType typeEventHandlerSetter() {
        Class<?>[] parameters = {VerificationModule.class, EventHandler.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2; its type comes from typeSettingsGetter, which cell 11 also uses.
     */
    private static VerificationSettings linkGetSettings(VerificationModule p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSettingsGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (VerificationSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeSettingsGetter() {
        Class<?>[] parameters = {VerificationModule.class};
        return MethodType.methodType(VerificationSettings.class, parameters);
    }

    /**
     * Cell 3; the result is cast to EventHandler, which invokeExact requires to match the site's
     * declared return type exactly.
     */
    private static EventHandler linkGetEventHandler(VerificationModule p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEventHandlerGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (EventHandler) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeEventHandlerGetter() {
        Class<?>[] parameters = {VerificationModule.class};
        return MethodType.methodType(EventHandler.class, parameters);
    }

    /**
     * Cell 4 is invoked with no arguments, so its target cannot take a receiver.
     */
    private static VerificationModule linkGetInstance() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInstanceGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (VerificationModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeInstanceGetter() {
        Class<?>[] parameters = {};
        return MethodType.methodType(VerificationModule.class, parameters);
    }

    /**
     * Cell 5, typed (VerificationModule) void; load calls it first, before any settings are
     * stored.
     */
    private static void linkPrepare(VerificationModule p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePrepare()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typePrepare() {
        Class<?>[] parameters = {VerificationModule.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 6 passes the raw Class argument through, so its target receives
     * DiscordVerificationModule.class from load.
     */
    private static void linkRegisterClass(ModuleHandler p0, Class p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeRegisterClass()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeRegisterClass() {
        Class<?>[] parameters = {ModuleHandler.class, Class.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 7 takes the core object that cell 8 returns in load.
     */
    private static ModuleHandler linkGetModuleHandler(CloudBasedCore p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeModuleHandlerGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeModuleHandlerGetter() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ModuleHandler.class, parameters);
    }

    /**
     * Cell 8 is a no-argument site, evaluated inside load before cell 7 so that its result can be
     * passed to cell 7.
     */
    private static CloudBasedCore linkGetCore() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCoreGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeCoreGetter() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 9 stores the settings object created in load; it has the same type as cell 17 but is
     * cached separately.
     */
    private static void linkInitSettings(VerificationModule p0, VerificationSettings p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSettingsSetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeSettingsSetter() {
        Class<?>[] parameters = {VerificationModule.class, VerificationSettings.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 10 returns settings, but load ignores that return.
     */
    private static VerificationSettings linkLoadSettings(VerificationSettings p0, Document p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLoadSettings()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (VerificationSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeLoadSettings() {
        Class<?>[] parameters = {VerificationSettings.class, Document.class};
        return MethodType.methodType(VerificationSettings.class, parameters);
    }

    /**
     * Cell 11 has the same type as cell 2; load calls it only after cell 9 has stored the
     * settings.
     */
    private static VerificationSettings linkSettingsOf(VerificationModule p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSettingsGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (VerificationSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 takes the document, the lookup key as an Object and the expected class, and the
     * caller casts the Object result to Document.
     */
    private static Object linkGetValue(Document p0, Object p1, Class p2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetValue()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetValue() {
        Class<?>[] parameters = {Document.class, Object.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 13 turns the DiscordSettings into the Document that cell 12 reads from.
     */
    private static Document linkGetDocument(DiscordSettings p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeDocumentGetter() {
        Class<?>[] parameters = {DiscordSettings.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 14 takes the DiscordModule from net.galrevik.modules.discord, not the imported
     * DiscordModule superclass from the module package; the two names refer to different types.
     */
    private static DiscordSettings linkGetDiscordSettings(net.galrevik.modules.discord.DiscordModule p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDiscordSettingsGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (DiscordSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeDiscordSettingsGetter() {
        Class<?>[] parameters = {net.galrevik.modules.discord.DiscordModule.class};
        return MethodType.methodType(DiscordSettings.class, parameters);
    }

    /**
     * Cell 15; its result feeds cell 14 in load.
     */
    private static net.galrevik.modules.discord.DiscordModule linkGetDiscordModule(VerificationModule p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDiscordModuleGetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (net.galrevik.modules.discord.DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeDiscordModuleGetter() {
        Class<?>[] parameters = {VerificationModule.class};
        return MethodType.methodType(net.galrevik.modules.discord.DiscordModule.class, parameters);
    }

    /**
     * Cell 16; load passes a new VerificationEventManager, which must therefore be an EventHandler
     * for the call to compile.
     */
    private static void linkSetEventManager(VerificationModule p0, EventHandler p1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEventHandlerSetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 is the last of the eighteen cells.
     */
    private static void linkSetSettings(VerificationModule p0, VerificationSettings p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSettingsSetter()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily links each call site once and caches the result or the linkage error.
    private static final class Linkage {
        /**
         * One slot for each cell index from 0 to 17; a null slot means that cell is not yet
         * linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer win; a losing thread drops its own result and
         * returns the stored one, so racing linkers end up sharing one site or one error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Only one of value and error is meaningful: a stored error is thrown on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with lookup, name and type, and accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the MethodType the link method
         * requested.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This check protects invokeExact in the link methods: a mismatch surfaces once,
                // at link time, as WrongMethodTypeException wrapped in BootstrapMethodError,
                // instead of on every call.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Constant variant: requires a bootstrap with at least two parameters, the first a Lookup,
         * invokes it, and passes the value through an identity handle of class arguments[2], which
         * converts or rejects it like a cast to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective exception into a LinkageError; a cause that is already a
         * LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError; the later checks replace it for the
            // three specific exception types, keeping the same message.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original cause when one exists and the exception itself otherwise,
            // so the stack trace still leads to the reflective failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Casting to an unchecked type parameter lets any Throwable, checked or not, be thrown
         * without declaring it; the RuntimeException return type exists only so callers can write
         * throw pass(...), since the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
